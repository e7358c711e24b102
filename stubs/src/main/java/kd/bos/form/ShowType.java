/*
 * Stand-in for the host platform's form display modes.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
