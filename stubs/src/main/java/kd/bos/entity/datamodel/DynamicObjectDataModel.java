/*
 * Stand-in for the host's form data model: a plain IDataModel over one DynamicObject.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public DynamicObjectDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
