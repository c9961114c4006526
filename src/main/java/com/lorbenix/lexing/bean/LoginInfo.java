/*
 * Serializable holder for the logged-in user's profile. Every field is a String with a matching
 * getter and setter, including height, weight and age, so numeric values are kept as text.
 * Accessor names follow the field spellings exactly.
 */
package com.lorbenix.lexing.bean;

import java.io.Serializable;

/**
 * The logged-in user, kept as JSON in the "Ble_data" preferences under the user's id.
 */
public class LoginInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String passwod;
	private String imgageUrl;
	private String height;
	private String weight;
	private String gender;
	private String age;
	private String short_desc;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPasswod() {
		return passwod;
	}

	public void setPasswod(String passwod) {
		this.passwod = passwod;
	}

	public String getImgageUrl() {
		return imgageUrl;
	}

	public void setImgageUrl(String imgageUrl) {
		this.imgageUrl = imgageUrl;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getShort_desc() {
		return short_desc;
	}

	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
