/*
 * Plain holder of a role's id, name, level and server fields.
 */
package com.lorriria.driverlibrary.bean;

public class RoleLevelUpBean {
    public Long roleId;
    public String roleName;
    public int serverId;
    public String roleLevel;
    public String roleServer;
}
