/*
 * Calls no-argument methods, by name, on classes loaded at run time through ReflectUtils, each on
 * a new instance; the empty-string argument selects ReflectUtils' no-argument path. Every
 * exception is swallowed, so callers get false, null, 0 or nothing when a class or method is
 * absent or the call fails.
 */
package com.rallato.srig.custom.utils;

/**
 * 通过反射调用外部安全组件的方法，组件不存在时返回默认值
 *
 */
public class OOUtils {

    public static boolean im() {
        boolean result = false;
        try {
            // A null return fails the unboxing cast, which is caught, so result stays false.
            result = (boolean) ReflectUtils.invoke("ooo.ooooo.ooo.OooooOOoo", "ooooo", "");
        } catch (Exception e) {
        }

        return result;
    }

    public static String nawu() {
        String result = null;
        try {
            // toString on a null return throws inside the try, so null is returned.
            result = ReflectUtils.invoke("ooo.ooooo.ooo.OooooOOoo", "oooOo", "").toString();
        } catch (Exception e) {
        }
        return result;
    }

    public static int hot() {
        int result = 0;
        try {
            result = (int) ReflectUtils.invoke("ooo.ooo.ooooo.OooOoooooo", "ooooo", "");
        } catch (Exception e) {
        }
        return result;
    }

    public static void zlt() {

        try {
            ReflectUtils.invoke("ooo.oooo.oooo.OoOoooOoo", "oooooo", "");
        } catch (Exception e) {
        }
    }

    public static void z1t() {

        try {
            ReflectUtils.invoke("ooo.oooo.oooo.OoOoooOoo", "oooOoo", "");
        } catch (Exception e) {
        }
    }
}
