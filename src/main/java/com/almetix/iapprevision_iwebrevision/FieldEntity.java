/*
 * Holds one form field's name, user list, new-user flag, properties and the revision entries of
 * each user. Its bitmap is not stored from construction but built on request from those entries
 * through the shared FieldBitmapBuilder.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.RevisionEntity;

import java.util.List;
import java.util.Properties;

public class FieldEntity {

	private String fieldName;
	private String userList;
	private boolean newUser = true;
	private List<RevisionEntity> revisionList;
	private Properties properties;
	private Bitmap fieldBitmap;
	
	public FieldEntity(String fieldName, String userList, boolean isNewUser, List<RevisionEntity> bitmaps, Properties properties) {
		this.fieldName = fieldName;
		this.userList  = userList;
		this.newUser   = isNewUser;
		this.properties = properties;
		this.revisionList = bitmaps;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public String getUserList() {
		return userList;
	}
	public boolean isNewUser() {
		return newUser;
	}
	public List<RevisionEntity> getRevisionList() {
		return revisionList;
	}
	public Properties getProperties() {
		return properties;
	}
	
	public Bitmap getFieldBitmap() {
		// Rebuilt from revisionList on every call, replacing whatever setFieldBitmap stored; null
		// when the list is null or empty.
		fieldBitmap = FieldBitmapBuilder.getInstance().mergeUserBitmaps(fieldName,revisionList);
		return fieldBitmap;
	}
	public void setFieldBitmap(Bitmap fieldBitmap) {
		this.fieldBitmap = fieldBitmap;
	}

}
