/*
 * Gives subclasses Parcel support by reflection. writeToParcel writes each non-static field that
 * the concrete class itself declares, using writeValue. The Creator from creator() builds a new
 * object with the no-argument constructor and reads the values back into the same field list. Both
 * sides walk fields(), so writing and reading must see the same fields in the same order. Fields
 * inherited from a superclass are not parceled. Reflection failures surface as
 * IllegalStateException.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A data object that parcels its instance fields in their declared order (texts, numbers, arrays, lists, maps, Parcelables). */
public abstract class FieldParcelable implements Parcelable {
	private static ArrayList<Field> fields(Class<?> type) {
		ArrayList<Field> fields = new ArrayList<>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				// Private fields, such as OptionData's underlying and options, need this, or get
				// and set throw IllegalAccessException.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			for (Field field : fields(getClass())) {
				dest.writeValue(field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The creator of a subclass: its no-argument constructor, then its fields read back in order. */
	public static <T extends FieldParcelable> Creator<T> creator(Class<T> type) {
		return new Creator<T>() {
			@Override
			public T createFromParcel(Parcel in) {
				try {
					// A subclass without a no-argument constructor fails here with
					// NoSuchMethodException, which is rethrown as IllegalStateException.
					T object = type.getDeclaredConstructor().newInstance();
					for (Field field : fields(type)) {
						Object value = in.readValue(type.getClassLoader());
						// Parcel hands maps back as a plain map. A field typed, for example,
						// LinkedHashMap cannot hold that, so the map is copied into a
						// LinkedHashMap, keeping the entry order it was read in.
						if (value instanceof Map && !field.getType().isInstance(value)) {
							value = new LinkedHashMap<>((Map<?, ?>) value);
						}
						field.set(object, value);
					}
					return object;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public T[] newArray(int size) {
				return (T[]) java.lang.reflect.Array.newInstance(type, size);
			}
		};
	}
}
