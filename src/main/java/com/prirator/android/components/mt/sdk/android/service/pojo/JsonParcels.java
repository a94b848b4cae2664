package com.prirator.android.components.mt.sdk.android.service.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.lang.reflect.Array;

/**
 * The SDK's parcelable pojos cross the binder as their class name and fastjson form, so a
 * subclass (a ConversationData in a list of MessageData) arrives as itself.
 */
public final class JsonParcels {

    private JsonParcels() {
    }

    /**
     * Writes the bean; excluded properties (app-local values such as UserBase.ext) stay on this
     * side of the binder.
     */
    public static void write(Parcel dest, Object bean, String... excludes) {
        // The class name goes first; creator reads the two strings back in the same order.
        dest.writeString(bean.getClass().getName());
        if (excludes.length == 0) {
            dest.writeString(JSON.toJSONString(bean));
        } else {
            // The filter has no class set, so each excluded name applies to nested beans as well
            // as the top one.
            SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
            for (String exclude : excludes) {
                filter.getExcludes().add(exclude);
            }
            dest.writeString(JSON.toJSONString(bean, filter));
        }
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                String className = source.readString();
                Class<? extends T> actual = type;
                try {
                    // An unknown class, or one that is not a subtype of type, falls back to the
                    // declared type. Properties that type lacks are then dropped.
                    actual = Class.forName(className).asSubclass(type);
                } catch (ClassNotFoundException e) {
                    // a class this side does not know: read it as the declared type
                } catch (ClassCastException e) {
                    // not a subclass of the declared type: read it as the declared type
                }
                return JSON.parseObject(source.readString(), actual);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // The array's component is the declared type; its elements may still be
                // subclasses.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
