/*
 * Builds the device and app description sent with a login request, which Gson writes under the
 * names in the SerializedName annotations. The no-argument constructor fills every field at once
 * from the device build info, the application's stored push token and signature flag, and fixed
 * constants. After that the getters only read the values, and toString renders them for logging.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

public class LoginConfig
{

	@SerializedName("Imei")
	private String imei;
	@SerializedName("Marca")
	private String marca;
	@SerializedName("Modelo")
	private String modelo;
	@SerializedName("Version")
	private String version;
	@SerializedName("Tipo")
	private String tipo;
	@SerializedName("ConfigVersion")
	private int configVersion;
	@SerializedName("pushToken")
	private String pushToken;
	@SerializedName("AppType")
	private int appType;
	@SerializedName("AppVersion")
	private String appVersion;

	public LoginConfig()
	{
		setLoginBody();
	}

	/**
	 * This runs from the constructor, so an override in a subclass runs before that subclass's own
	 * field initializers.
	 */
	protected void setLoginBody()
	{
		imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
		modelo = Build.MODEL;
		marca = Build.MANUFACTURER;
		version = Build.VERSION.RELEASE;
		tipo = "ANDROID";
		configVersion = 3;
		// The token is read once, at construction, so an instance keeps whatever getPushToken
		// returned at that moment.
		pushToken = RenvaTroApplication.getAppContext().getAppGlobalData().getPushToken();
        appVersion = "20.09.14";
		if (RenvaTroApplication.getAppGlobalData().isSignature())
		{
			appType = 1;
		}
		else
		{
			appType = 0;
		}
	}


	public String getTipo()
	{
		return tipo;
	}

	public String getVersion()
	{
		return version;
	}

	public String getModelo()
	{
		return modelo;
	}

	public String getMarca()
	{
		return marca;
	}

	public int getConfigVersion()
	{
		return configVersion;
	}

	public String getImei()
	{
		return imei;
	}

	public String getPushToken()
	{
		return pushToken;
	}

	public int getAppType()
	{
		return appType;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	@Override
	public String toString()
	{
		return "LoginBody{" + loginBodyConfig() + "}";
	}

	/**
	 * Every value is quoted, including the ints, so the text reads like configVersion =
	 * '3',appType = '0'.
	 */
	private String loginBodyConfig()
	{
		return "tipo = \'" + tipo + '\'' +
				",version = \'" + version + '\'' +
				",modelo = \'" + modelo + '\'' +
				",marca = \'" + marca + '\'' +
				",configVersion = \'" + configVersion + '\'' +
				",imei = \'" + imei + '\'' +
				",pushToken = \'" + pushToken + '\'' +
				",appType = \'" + appType + '\'' +
				",appVersion = \'" + appVersion + '\'';
	}
}
