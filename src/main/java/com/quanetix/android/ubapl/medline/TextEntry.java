/*
 * Holds a display text with an associated value and format string, each settable after
 * construction. toString returns the text, so widgets that render objects through toString show
 * it.
 */
package com.quanetix.android.ubapl.medline;

public class TextEntry
{
    private String text, value, format;
    
    /**
     * Arguments come as text, format, value, not in the order the fields are declared.
     */
    public TextEntry(String text, String format, String value)
    {
        setText(text);
        setFormat(format);
        setValue(value);
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getText()
    {
        return text;
    }

    public String getValue()
    {
        return value;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String toString()
    {
        return text;
    }
}
