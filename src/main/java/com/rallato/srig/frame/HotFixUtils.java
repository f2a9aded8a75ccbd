/*
 * Loads a dex file or jar with a DexClassLoader whose parent is the app's loader and checks that
 * the given class loads. It then uses reflection to put the patch's dexElements in front of the
 * app loader's own, so later lookups by the app loader find patch classes first. Any failure is
 * caught and only logged, and the app loader's array is then left as it was.
 */
package com.rallato.srig.frame;

import android.content.Context;

import com.rallato.srig.custom.utils.LogUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * 热修复：把 dex 包中的类放到应用类加载器的查找路径最前面
 */
public class HotFixUtils {

	/**
	 * @param dexPath   dex 或含 dex 的 jar 路径
	 * @param className 包中用于校验加载结果的类名
	 */
	public static void patch(Context context, String dexPath, String className) {
		try {
			ClassLoader appLoader = context.getClassLoader();
			DexClassLoader dexLoader = new DexClassLoader(dexPath, context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath(),
					null, appLoader);
			dexLoader.loadClass(className);

			// pathList is declared on BaseDexClassLoader, and getDeclaredField does not search
			// superclasses, so the field is looked up there rather than on the loader's runtime
			// class.
			Object appPathList = getField(appLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
			Object dexPathList = getField(dexLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
			Object appElements = getField(appPathList, appPathList.getClass(), "dexElements");
			Object dexElements = getField(dexPathList, dexPathList.getClass(), "dexElements");

			// 补丁的元素排在前面，优先被找到
			int dexLen = Array.getLength(dexElements);
			int appLen = Array.getLength(appElements);
			// The element type comes from the app array so the result can be assigned back. With 1
			// patch element and 2 app elements, the merged array is [p0, a0, a1].
			Object merged = Array.newInstance(appElements.getClass().getComponentType(), dexLen + appLen);
			for (int i = 0; i < dexLen; i++) {
				Array.set(merged, i, Array.get(dexElements, i));
			}
			for (int i = 0; i < appLen; i++) {
				Array.set(merged, dexLen + i, Array.get(appElements, i));
			}
			setField(appPathList, appPathList.getClass(), "dexElements", merged);
			LogUtils.showI("patch ok: " + dexPath);
		} catch (Throwable e) {
			LogUtils.showI("patch failed: " + dexPath + " " + e);
		}
	}

	private static Object getField(Object obj, Class<?> cl, String name) throws Exception {
		Field field = cl.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(obj);
	}

	private static void setField(Object obj, Class<?> cl, String name, Object value) throws Exception {
		Field field = cl.getDeclaredField(name);
		field.setAccessible(true);
		field.set(obj, value);
	}
}
