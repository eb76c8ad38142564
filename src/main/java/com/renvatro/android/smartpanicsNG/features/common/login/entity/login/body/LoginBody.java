package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body;

import com.google.gson.annotations.SerializedName;

/**
 * The login body: the device and app details of LoginConfig plus the user's name and phone.
 */
public class LoginBody extends LoginConfig
{

	@SerializedName("Nombre")
	private String nombre;
	@SerializedName("Telefono")
	private String telefono;

	public LoginBody(String nombre, String telefono)
	{
		super();
		this.nombre = nombre;
		this.telefono = telefono;
	}
}
