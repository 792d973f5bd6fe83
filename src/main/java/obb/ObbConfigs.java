/*
 * Declares the obb package's ObbConfigs class, which has no members.
 */
package obb;

public class ObbConfigs {
}
