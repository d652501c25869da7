/*
 * Stand-in for the ID-card OCR engine SDK (com.idcard), which no registry serves: the result of
 * one scan: the recognised fields, the whole recognised text, an error text and the copy-check
 * result.
 */
package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;

public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EnumMap<TFieldID, String> fields = new EnumMap<>(TFieldID.class);
    private String allinfo = "";
    private String error = "";
    private int imageProperty;

    public CardInfo() {
    }

    public void setNull() {
        fields.clear();
        allinfo = "";
        error = "";
        imageProperty = 0;
    }

    public void SetError(String s) {
        error = s == null ? "" : s;
    }

    public void SetImageProperty(int copyType) {
        imageProperty = copyType;
    }

    public void setFieldString(TFieldID id, String value) {
        fields.put(id, value);
    }

    public void setAllinfo(String s) {
        allinfo = s == null ? "" : s;
    }

    /** The field's text, or "" when the scan did not yield it. */
    public String getFieldString(TFieldID id) {
        String value = fields.get(id);
        return value == null ? "" : value;
    }
}
