package com.lorbenix.lexing;

/**
 * Whether the app runs inside the Unity player. The system property named after this class's full
 * name switches it on with "true"; the plain Android app runs with it off.
 */
public class Constant {

	public final static String SYSTEM_PROPERTY=Constant.class.getName();

	public static boolean getEnviroment(){
		return Boolean.parseBoolean(System.getProperty(SYSTEM_PROPERTY));
	}

}
