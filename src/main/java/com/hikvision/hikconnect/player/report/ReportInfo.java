/*
 * Turns a report object into a JSON string by reflection, laying its annotated fields over an
 * optional JSON text. buildReport(extraStr) passes the runtime class to buildReport(extraStr,
 * clazz), which parses extraStr and hands the result to fillFields. fillFields writes each
 * non-null field with a non-empty ReportField key into that object. Only fields declared directly
 * on the given class are read, not inherited ones.
 */
package com.hikvision.hikconnect.player.report;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.ReportField;

/**
 * For:上报信息封装基类
 */
public class ReportInfo {
    private static final String logTag = ReportInfo.class.getSimpleName();

    private static final class FieldHolder {
        public List<Field> fields;
    }

    /**
     * Keyed by class name, filled on first use and never cleared, so getDeclaredFields runs once
     * per report class for all instances.
     */
    private static Map<String, FieldHolder> fieldCache = new HashMap<String, FieldHolder>();

    final public String buildReport(String extraStr, Class<?> clazz) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(extraStr)) {
            try {
                // If extraStr is not valid JSON, the stack trace is printed and the empty object
                // above is kept, so the output holds only the annotated fields.
                jsonObject = new JSONObject(extraStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fillFields(jsonObject, clazz);
    }

    private String fillFields(JSONObject jsonObject, Class<?> clazz) {

        FieldHolder fieldHolder = fieldCache.get(clazz.getName());
        if (fieldHolder == null) {
            fieldHolder = new FieldHolder();
            List<Field> list =  new ArrayList<Field>();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field: fields) {
                list.add(field);
            }
            fieldHolder.fields = list;
            fieldCache.put(clazz.getName(), fieldHolder);
        }

        for (Field field : fieldHolder.fields) {
            ReportField annotation = field.getAnnotation(ReportField.class);
            if (annotation != null) {
                if (!TextUtils.isEmpty(annotation.value())) {
                    String key = annotation.value();
                    // Lets private annotated fields such as timeZone or userId in subclasses be
                    // read.
                    field.setAccessible(true);
                    try {
                        Object object = field.get(this);
                        // A null value leaves its key out entirely, while put replaces a key of
                        // the same name from extraStr; for example, extra {"sn":"A"} with
                        // serialNumber "B" gives "sn":"B".
                        if (object != null) {
                            jsonObject.put(key, object);
                        }
                    } catch (Exception e) {
                        LogUtil.error(logTag, e.getMessage(), e);
                    }
                }
            }
        }

        return  jsonObject.toString();
    }

    /**
     * For:使用反射来组装extra数据
     */
    final public String buildReport(String extraStr) {
        return buildReport(extraStr, this.getClass());
    }
}
