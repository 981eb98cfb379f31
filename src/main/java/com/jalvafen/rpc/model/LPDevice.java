/*
 * Holds one device record: a uid, a platform type, an environment, a set of named string fields
 * and optional hardware, system, language and timezone strings. Values are fixed by one of three
 * constructors and then only read, since there are no setters, although the LPFieldSet returned by
 * getFields can still be modified.
 */
package com.jalvafen.rpc.model;

public class LPDevice {

    private String uid;
    private LPDeviceType type;
    private LPDeviceEnvironment environment;
    private LPFieldSet fields;
    private String infoHardware;
    private String infoSystem;
    private String infoSystemLanguage;
    private String infoTimezone;

    /**
     * Starts with an empty LPFieldSet and leaves the four info strings null.
     */
    public LPDevice(String uid, LPDeviceType type, LPDeviceEnvironment environment) {
        this.uid = uid;
        this.type = type;
        this.environment = environment;
        fields = new LPFieldSet();
    }
    
    /**
     * Stores the given field set reference as is; toString needs it to be non-null.
     */
    public LPDevice(String uid, LPDeviceType type, LPDeviceEnvironment environment, LPFieldSet fields) {
        this.uid = uid;
        this.type = type;
        this.environment = environment;
        this.fields = fields;
    }
    
    public LPDevice(String uid, LPDeviceType type, LPDeviceEnvironment environment, LPFieldSet fields, String infoHardware, String infoSystem, String infoSystemLanguage, String infoTimezone) {
    	this.uid = uid;
    	this.type = type;
    	this.environment = environment;
    	this.fields = fields;
    	this.infoHardware = infoHardware;
    	this.infoSystem = infoSystem;
    	this.infoSystemLanguage = infoSystemLanguage;
    	this.infoTimezone = infoTimezone;
    }

    public String getUid() {
        return uid;
    }

    public LPDeviceType getType() {
        return type;
    }

    public LPDeviceEnvironment getEnvironment() {
        return environment;
    }

    public LPFieldSet getFields() {
        return fields;
    }
    
    public String getInfoHardware() {
    	return infoHardware;
    }
    
    public String getInfoSystem() {
    	return infoSystem;
    }
    
    public String getInfoSystemLanguage() {
    	return infoSystemLanguage;
    }
    
    public String getInfoTimezone() {
    	return infoTimezone;
    }

    /**
     * Requires type, environment and fields to be non-null; for example Android, Production, two
     * fields and uid abc give ANDROID (PROD, 2 fields): abc.
     */
    public String toString() {
        return type.toString()+" ("+environment.toString()+", "+fields.getData().size()+" fields): "+uid;
    }

}
