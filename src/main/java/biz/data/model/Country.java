/*
 * Holds one country's name and code, both empty until set, and collects its networks in the order
 * they are added.
 */
package biz.data.model;

import java.util.Vector;

/**
 * A country read from the country XML, with its name, code and mobile networks in document order.
 */
public final class Country {
    private String name = "";
    private String code = "";
    private Vector networks = new Vector();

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

    public Network[] getNetworks() {
        // Each call copies into a new array, so changing the returned array leaves this list
        // alone, though the Network objects inside are shared.
        Network[] result = new Network[networks.size()];
        networks.copyInto(result);
        return result;
    }

    public void addNetwork(Network network) {
        networks.addElement(network);
    }
}
