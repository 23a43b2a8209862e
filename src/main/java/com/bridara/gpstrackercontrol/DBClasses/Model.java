/*
 * Holds a device model with an id, a name and a description. The name is what it shows as text.
 * Equality and hashing use only the id, so copies loaded separately count as the same model.
 */
package com.bridara.gpstrackercontrol.DBClasses;

public class Model {
    private long id;
    private String ModelName;
    private String Description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Description is left null here, unlike in the no-argument constructor.
     */
    public Model(long id, String modelName){
        this.id = id;
        this.ModelName = modelName;
    }

    public Model(){
        this.ModelName = "";
        this.Description = "";
    }

    @Override
    public String toString() {
        // Any display that relies on toString shows the model name.
        return ModelName;
    }

    /**
     * Models are the same model when their ids are equal, so a spinner can find the stored one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Model && ((Model) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, in the same way as Long.hashCode. For example, id 5
        // gives 5. Equal ids always give equal hashes, which keeps hashing in line with equals.
        return (int) (id ^ (id >>> 32));
    }
}
