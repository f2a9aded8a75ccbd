package com.rallato.srig.custom.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类
 *
 */
public class ReflectUtils {

    /**
     * 根据类名,方法名,参数,生成类,执行方法
     *
     * @param className  类名
     * @param methodName 方法名
     * @param params     方法参数
     * @return 方法执行之后的结果
     * @throws Exception
     */
    public static Object invoke(String className, String methodName, Object params) throws Exception {

        // The stack is read and looped over, but nothing from it changes the result.
        traceStack();
        Class<?> strClass = loadClass(className);
        Object instance = newInstance(strClass);
        Method method = findMethod(strClass, methodName, params);
        Object result = callMethod(method, instance, params);

        return result;
    }

    /**
     * 获取当前线程的调用栈并遍历
     */
    private static void traceStack() {
        StackTraceElement[] array = Thread.currentThread().getStackTrace();
        for (StackTraceElement traceElements : array) {
        }
    }

    /**
     * 反射获取类
     *
     * @param className 类名
     * @return 反射类
     */
    private static Class<?> loadClass(String className) throws Exception {

        Class<?> strClass;

        // This compares references, not contents, so only the interned empty literal takes the
        // fallback branch; an empty string built at run time goes to Class.forName.
        if (className != null && className != "") {
            strClass = Class.forName(className);
        } else {
            // With no class name, this falls back to loading ReflectUtils itself.
            strClass = Class.forName(ReflectUtils.class.getName());
        }

        return strClass;
    }

    /**
     * 反射生成实例
     *
     * @param strClass 反射类
     * @return 实例
     */
    private static Object newInstance(Class<?> strClass) throws Exception {

        // Needs a public no-argument constructor; without one, getConstructor throws
        // NoSuchMethodException.
        Object instance = strClass.getConstructor().newInstance();

        return instance;
    }

    /**
     * 反射获取方法
     *
     * @param strClass   类
     * @param methodName 方法名
     * @param params     方法参数
     * @return 方法
     */
    private static Method findMethod(Class<?> strClass, String methodName, Object params) throws Exception {

        Method method;

        // The lookup uses the argument's exact runtime class, so a method declared with a
        // supertype or primitive parameter is not found. Callers passing "" get the no-argument
        // method.
        if (params != null && params != "") {
            method = strClass.getMethod(methodName, params.getClass());
        } else {
            method = strClass.getMethod(methodName);
        }

        return method;
    }

    /**
     * 调用方法，参数为空时按无参方法调用
     *
     * @param method   方法
     * @param instance 实例
     * @param params   方法参数
     * @return 方法执行之后的结果
     * @throws Exception
     */
    private static Object callMethod(Method method, Object instance, Object params) throws Exception {

        Object result;

        // This must use the same test as findMethod so that the argument count matches the Method
        // that was looked up.
        if (params != null && params != "") {
            result = method.invoke(instance, params);
        } else {
            result = method.invoke(instance);
        }

        return result;
    }

}
