/*
 * Holds a mobile network's name and code, both empty strings until set; the setters store whatever
 * they get, null included.
 */
package biz.data.model;

/**
 * A mobile network of a country, with its name and code.
 */
public final class Network {
    private String name = "";
    private String code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
