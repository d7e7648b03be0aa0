/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier, always in the app's
 * own package, and builds views, strings and attribute values on top of those ids. The
 * getXIdentifier and getXResource families end in the same getIdentifier call and differ only in
 * their private helper's argument order. getIdentifier returns 0 for an unknown name, so a bad
 * name fails later, when the id reaches inflate, findViewById or getString. A fixed table maps
 * custom attribute names to small integer indexes.
 */
package com.callaren.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {

	/**
	 * Filled once in the static block and read only through getCustomAttrsId; nothing here changes
	 * it afterwards.
	 */
	private static Map<String, Integer> R2CUSTOMATTRS = new HashMap<>();
	
	static {
		R2CUSTOMATTRS.put("image", 0);
		R2CUSTOMATTRS.put("inputType", 1);
		R2CUSTOMATTRS.put("hint", 2);
		R2CUSTOMATTRS.put("warning", 3);
		R2CUSTOMATTRS.put("titlecontent", 4);
		R2CUSTOMATTRS.put("buttonvisibility", 5);
		R2CUSTOMATTRS.put("hideviewvisibility", 6);
		R2CUSTOMATTRS.put("imagevisibility", 7);
		R2CUSTOMATTRS.put("backvisibility", 9);
		R2CUSTOMATTRS.put("closevisibility", 10);
		R2CUSTOMATTRS.put("pay_icon", 11);
		R2CUSTOMATTRS.put("pay_icon_desc", 12);
		R2CUSTOMATTRS.put("title_logo_layout", 13);
	}
	
	public static int getLayoutIdentifier(Context context, String name) {
		return getResourceId(context, name, "layout");
	}
	
	public static int getIdIdentifier(Context context, String name) {
		return getResourceId(context, name, "id");
	}
	
	public static int getDrawableIdentifer(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}
	
	public static int getMipmapIdentifer(Context context, String name) {
		return getResourceId(context, name, "mipmap");
	}
	
	public static int getStyleIdentifer(Context context, String name) {
		return getResourceId(context, name, "style");
	}
	
	public static int getStringIdentifer(Context context, String name) {
		return getResourceId(context, name, "string");
	}

	public static int getAttrIdentifer(Context context, String name) {
		return getResourceId(context, name, "attr");
	}

	private static int getResourceId(Context context, String name, String defType) {
		// Yields 0 when no resource of that name and type exists in the package.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	public static int getIdResource(Context context, String name) {
		return getResource(context, "id", name);
	}
	
	public static int getStringResource(Context context, String name) {
		return getResource(context, "string", name);
	}
	
	public static int getColorResource(Context context, String name) {
		return getResource(context, "color", name);
	}
	
	public static int getLayoutResource(Context context, String name) {
		return getResource(context, "layout", name);
	}
	
	public static int getDimenIdentifer(Context context, String name){
	    return getResource(context, "dimen", name);
    }


	private static int getResource(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * T is an unchecked cast, so a layout whose root is a different view class throws
	 * ClassCastException where the caller assigns the result.
	 */
	public static <T extends View> T inflateLayoutByName(Context context, String layoutName) {
		int layoutId = getLayoutResource(context, layoutName);
		return inflateById(context, layoutId);
	}
	
	public static <T extends View> T inflateById(Context context, int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root means the layout_* attributes of the layout's root element
		// are not applied.
		return (T) inflater.inflate(layoutId, null);
	}
	
	public static <T extends View> T findViewByName(View parent, String name) {
		int id = getIdResource(parent.getContext(), name);
		return (T) parent.findViewById(id);
	}
	
	public static String findStringByName(Context context, String name) {
		int id = getStringResource(context, name);
		// An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
		return context.getResources().getString(id);
	}
	
	public static int[] getCustomEditAttrIdentifers(Context context){
		String packageName = context.getPackageName();
		// Each name is qualified as "package:name", a form getIdentifier accepts. The array order
		// sets the index that callers use for each attribute.
		return new int[]{
			ResourceUtil.getAttrIdentifer(context, packageName + ":image"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":inputType"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":hint"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":warning"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":titlecontent"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":buttonvisibility"),
            ResourceUtil.getAttrIdentifer(context, packageName + ":hideviewvisibility"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":imagevisibility"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":buttonvisibility"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":backvisibility"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":closevisibility"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":pay_icon"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":pay_icon_desc"),
			ResourceUtil.getAttrIdentifer(context, packageName + ":title_logo_layout")
		};
	}

	/**
	 * Scans for the first attribute whose name equals attr exactly and converts only that one by
	 * type. Returns defVal if no attribute matches or if type is not String, Boolean, Drawable or
	 * View.
	 */
	public static <T> T getAttr(Context context, AttributeSet attributeSet, String attr, Class<T> type, T defVal) {
		T val = defVal;
		for (int i = 0, len = attributeSet.getAttributeCount(); i < len; i++) {
			String name = attributeSet.getAttributeName(i);
			if (!name.equals(attr)) {
				continue;
			}

			String objstr = attributeSet.getAttributeValue(i);
			if(type.equals(String.class)){
				// A reference is read as "@" followed by a decimal id; for example "@123" becomes
				// 123, and that id is resolved to its string.
				if (objstr.startsWith("@")) {
					int subId = Integer.valueOf(objstr.replace("@", ""));
					val = (T) context.getResources().getString(subId);
				} else {
					val = (T) objstr;
				}
			} else if(type.equals(Boolean.class)) {
				// Boolean.valueOf gives true only for "true" in any letter case, and false for
				// anything else.
				val = (T) Boolean.valueOf(objstr);
			} else if(type.equals(Drawable.class)){
				// The Drawable and View branches assume a reference value. A literal makes
				// Integer.valueOf throw NumberFormatException, which reaches the caller.
				int id = Integer.valueOf(objstr.replace("@", ""));
				val = (T) context.getResources().getDrawable(id);
			}else if(type.equals(View.class)){
				int id = Integer.valueOf(objstr.replace("@", ""));
				 val = (T) LayoutInflater.from(context).inflate(id, null);
			}
			// Stops at the first match, so later attributes with the same name are ignored.
			break;
	     }
		return val;
	}

	public static int getCustomAttrsId(String key) {
		// Example: "hint" gives 2 and an absent key gives -1.
		return R2CUSTOMATTRS.containsKey(key) ? R2CUSTOMATTRS.get(key) : -1;
	}
}
