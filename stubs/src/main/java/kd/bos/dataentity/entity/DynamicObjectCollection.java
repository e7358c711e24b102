/*
 * Stand-in for the host platform's list of data entities (query results and entry lists).
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
