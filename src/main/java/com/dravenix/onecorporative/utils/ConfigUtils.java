package com.dravenix.onecorporative.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Clase para gestionar la configuración en base a property files
 * 
 */
public class ConfigUtils {

	private static Properties properties;

	private static Context context;

	/**
	 * Call this only after setContext; until then properties is null.
	 */
	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, Object... values) {
		return IntegrationUtils.format(properties.getProperty(key), values);
	}

	/**
	 * The order matters: config.properties is loaded first because its "env" key names the
	 * environment file. That second load then overrides any key both files define.
	 */
	public static void setContext(Context applicationContext) throws IOException {
		context = applicationContext;

		properties = new Properties();

		// Carga el config principal
		AssetManager assetManager = context.getAssets();
		try (InputStream is = assetManager.open("config.properties")) {
			properties.load(is);
		}

		// Carga el config del ambiente
		try (InputStream is = assetManager.open("config_" + getProperty("env") + ".properties")) {
			properties.load(is);
		}
	}

	/**
	 * @return Obtiene el contexto de la aplicación
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Retorna el path de la carpeta "INTERNAL STORAGE" de la aplicación.
	 * 
	 * @return String con el path de la carpeta INTERNAL STORAGE de la aplicación.
	 */
	public static String getInternalStorage() {
		// This needs setContext to have run, because context stays null before that.
		return context.getFilesDir().getPath();
	}
}
