/*
 * Game role with public mutable fields for zone, identity and level. It is Serializable, which
 * UserInfo's role field needs for UserInfo itself to serialize.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 说明：游戏角色
 */
public class RoleInfo implements Serializable {

    public String zoneId;
    public String zoneName;
    public String roleId;
    public String roleName;
    public int level;
}
