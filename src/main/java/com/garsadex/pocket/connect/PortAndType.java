/*
 * Gson-parsed port string and protocol type; ConnectControl accepts only types 1 and 2.
 */
package com.garsadex.pocket.connect;

class PortAndType {
    public String port;
    public int type;
}
