/*
 * Permission flags matched by name against a module's permission metadata.
 */
package cn.dradaria.cloud.service.common;

public enum ModulePermission {
    zteRomOnly, password, VIP
}
