/*
 * Creates payment-channel, account and ID plugin objects from class names by reflection and caches
 * each in a static map under a key, so later requests with the same key return the same object.
 * The three create methods share one flow: check the cache, load the class with Class.forName,
 * make its declared constructors accessible, call the first with no arguments, store the result
 * and return it. Reflection failures are logged and the method returns the cached or constructed
 * value, which may be null. Two nested helpers build a URLClassLoader from a URL string and load a
 * class through it.
 */
package com.fentenix.sdk.main;

import com.fentenix.interfaces.AccountSDKInterface;
import com.fentenix.interfaces.IDSDKInterface;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.utils.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

class HubFactory {
	private static HubFactory instance;
	private static HashMap payChannels = new HashMap();

	private static HashMap idInterfaces = new HashMap();

	private static HashMap accountInterfaces = new HashMap();
	private String tag = HubFactory.class.getSimpleName();

	private HubFactory() {
	}

	/**
	 * Synchronized lazy singleton; the caches are static, so they belong to the class rather than
	 * to the instance.
	 */
	public static synchronized HubFactory getInstance() {
		if (instance == null) {
			instance = new HubFactory();
		}
		return instance;
	}

	/**
	 * channelName is the cache key and name the fully qualified class name; a second call with the
	 * same channelName returns the cached object without reading name.
	 */
	public PayChannelInterface creatPayChannel(String channelName, String name) {
		PayChannelInterface payInterface = (PayChannelInterface) payChannels
				.get(channelName);
		if (payInterface == null) {
			try {
				Class cls = Class.forName(name);
				Constructor constructor[] = cls.getDeclaredConstructors();
				// Marking every declared constructor accessible makes isAccessible true for each,
				// so the loop takes the first declared one.
				AccessibleObject.setAccessible(constructor, true);
				for (int j = 0; j < constructor.length; j++) {
					Constructor con = constructor[j];
					if (con.isAccessible()) {
						// newInstance is called without arguments; a constructor that needs
						// parameters throws IllegalArgumentException, which is caught below.
						payInterface = (PayChannelInterface) con.newInstance();
						break;
					}
				}

				// Runs even when the loop found no constructor, caching null under the key; a
				// later get then returns null and creation is tried again.
				payChannels.put(channelName, payInterface);
			} catch (ClassNotFoundException ex) {
				Logger.info("实例化支付插件" + name + "失败:类文件找不到");
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				Logger.info("实例化支付插件" + name + "失败:实例化异常");
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				Logger.info("实例化支付插件" + name + "失败:无法访问当前类/方法异常 IllegalAccessException");
				ex.printStackTrace();
			} catch (IllegalArgumentException ex) {
				Logger.info("实例化支付插件" + name
						+ "失败:参数错误异常");
				ex.printStackTrace();
			} catch (InvocationTargetException ex) {
				Logger.info("实例化支付插件" + name
						+ "失败:构造方法内部异常 InvocationTargetException");
				ex.printStackTrace();
			}
		}
		return payInterface;
	}

	/**
	 * Same flow as creatPayChannel, with name as the cache key and pluginPath as the class to
	 * load.
	 */
	public AccountSDKInterface createAccountInterface(String name,
			String pluginPath) {
		AccountSDKInterface accountSDK = (AccountSDKInterface) accountInterfaces
				.get(name);
		try {
			if (accountSDK == null) {
				Class cls = Class.forName(pluginPath);
				Constructor constructor[] = cls.getDeclaredConstructors();
				AccessibleObject.setAccessible(constructor, true);

				for (int j = 0; j < constructor.length; j++) {
					Constructor cons = constructor[j];
					if (cons.isAccessible()) {
						accountSDK = (AccountSDKInterface) cons.newInstance();
						break;
					}
				}
				accountInterfaces.put(name, accountSDK);
			}
		} catch (ClassNotFoundException ex) {
			Logger.info("实例化账户插件" + pluginPath + "失败:类文件找不到");
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			Logger.info("实例化账户插件" + pluginPath + "失败:实例化异常");
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			Logger.info("实例化账户插件" + pluginPath + "失败:无法访问当前类/方法异常 IllegalAccessException");
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			Logger.info("实例化账户插件" + pluginPath
					+ "失败:参数错误异常");
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			Logger.info("实例化账户插件" + pluginPath
					+ "失败:构造方法内部异常 InvocationTargetException");
			ex.printStackTrace();
		}
		return accountSDK;
	}

	/**
	 * Same flow for ID plugins, keyed by idName and loaded from the class named by name.
	 */
	public IDSDKInterface creatIDInterface(String idName, String name) {
		IDSDKInterface idSDK = (IDSDKInterface) idInterfaces.get(idName);
		try {
			if (idSDK == null) {
				Class cls = Class.forName(name);
				Constructor constructor[] = cls.getDeclaredConstructors();
				AccessibleObject.setAccessible(constructor, true);

				for (int j = 0; j < constructor.length; j++) {
					Constructor cons = constructor[j];
					if (cons.isAccessible()) {
						idSDK = (IDSDKInterface) cons.newInstance();
						break;
					}
				}
				idInterfaces.put(idName, idSDK);
			}
		} catch (ClassNotFoundException ex) {
			Logger.info("实例化账号插件" + name + "失败:类文件找不到");
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			Logger.info("实例化账号插件" + name + "失败:实例化异常");
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			Logger.info("实例化账号插件" + name + "失败:无法访问当前类/方法异常 IllegalAccessException");
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			Logger.info("实例化账号插件" + name
					+ "失败:参数错误异常");
			ex.printStackTrace();
		} catch (InvocationTargetException ex) {
			Logger.info("实例化账号插件" + name
					+ "失败:构造方法内部异常 InvocationTargetException");
			ex.printStackTrace();
		}
		return idSDK;
	}

	private static class ClazzLoader {
		/**
		 * Loads the named class through the given loader; ClassNotFoundException passes to the
		 * caller.
		 */
		public static Class instance(URLClassLoader classLoader, String name)
				throws ClassNotFoundException {
			Class cls = classLoader.loadClass(name);
			return cls;
		}
	}

	private static class JarLoader {
		/**
		 * Wraps one URL string in a new URLClassLoader; a malformed string throws
		 * MalformedURLException from the URL constructor.
		 */
		public static URLClassLoader loadJar(String path)
				throws MalformedURLException {

			URL url = new URL(path);
			URL URLs[] = {
				url
			};
			URLClassLoader classLoader = new URLClassLoader(URLs);
			return classLoader;
		}
	}
}
