/*
 * Holds one message with its text variants, priority and checkbox flag; priorityPKtoValue is a raw
 * ArrayList, so its element type is not checked.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;

public class EntityMessage extends Response {
    public Integer messageId;
    public String priority;
    public String text;
    public String mobileText;
    public String linkText;
    public String descr;
    public Boolean requireCheckbox;
    public Integer priorityPk;
    public ArrayList priorityPKtoValue;
}
