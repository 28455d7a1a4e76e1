// Replacement for DBFlow 4.x (not served by any registry): a model that saves itself.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Base of the table models: save and update go through the model's table adapter. It has no
 * fields, so a model's Gson form and serialized form hold only its own fields.
 */
public class BaseModel {

    /**
     * Updates the model's row when it exists, inserts it otherwise. True when a row was written.
     */
    @SuppressWarnings("unchecked")
    public boolean save() {
        // Only save and update here; DBFlow's BaseModel also has insert, delete, exists, load.
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).save(this);
    }

    /**
     * Updates the model's existing row. True when a row was changed.
     */
    @SuppressWarnings("unchecked")
    public boolean update() {
        return ((ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass())).update(this);
    }
}
