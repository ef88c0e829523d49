// A stand-in for part of the cloud vendor's thrift client library (com.gartalia.superdcloud), which
// is not served anywhere. Instead of generated TBase classes, the entity classes here mark their
// fields with @Id and this codec writes and reads them as ordinary thrift structs with any
// TProtocol of libthrift 0.9.3 (the app uses TCompactProtocol over TFramedTransport).
package com.gartalia.superdcloud.entity.thrift;

import org.apache.thrift.TEnum;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThriftCodec {

	/** The thrift field id of an entity field. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Id {
		short value();
	}

	private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

	private ThriftCodec() {
	}

	/** Fields carrying @Id, in declaration order. */
	static List<Field> fields(Class<?> c) {
		List<Field> list = FIELDS.get(c);
		if (list == null) {
			list = new ArrayList<Field>();
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(Id.class) != null && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
			FIELDS.put(c, list);
		}
		return list;
	}

	static Class<?> raw(Type t) {
		return (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
	}

	/** The thrift type a Java type travels as. */
	public static byte typeOf(Type t) {
		Class<?> c = raw(t);
		if (c == void.class || c == Void.class) return TType.VOID;
		if (c == boolean.class || c == Boolean.class) return TType.BOOL;
		if (c == int.class || c == Integer.class || TEnum.class.isAssignableFrom(c)) return TType.I32;
		if (c == long.class || c == Long.class) return TType.I64;
		if (c == double.class || c == Double.class) return TType.DOUBLE;
		if (c == String.class || c == byte[].class) return TType.STRING;
		if (List.class.isAssignableFrom(c)) return TType.LIST;
		return TType.STRUCT;
	}

	public static void writeValue(TProtocol out, Type t, Object v) throws TException {
		switch (typeOf(t)) {
		case TType.BOOL:
			out.writeBool((Boolean) v);
			break;
		case TType.I32:
			out.writeI32(v instanceof TEnum ? ((TEnum) v).getValue() : (Integer) v);
			break;
		case TType.I64:
			out.writeI64((Long) v);
			break;
		case TType.DOUBLE:
			out.writeDouble((Double) v);
			break;
		case TType.STRING:
			if (v instanceof byte[]) {
				out.writeBinary(ByteBuffer.wrap((byte[]) v));
			} else {
				out.writeString((String) v);
			}
			break;
		case TType.LIST:
			Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
			List<?> list = (List<?>) v;
			out.writeListBegin(new TList(typeOf(e), list.size()));
			for (Object o : list) {
				writeValue(out, e, o);
			}
			out.writeListEnd();
			break;
		default:
			writeStruct(out, v);
		}
	}

	public static Object readValue(TProtocol in, Type t) throws TException {
		Class<?> c = raw(t);
		switch (typeOf(t)) {
		case TType.BOOL:
			return in.readBool();
		case TType.I32:
			int i = in.readI32();
			if (c.isEnum()) {
				for (Object constant : c.getEnumConstants()) {
					if (((TEnum) constant).getValue() == i) return constant;
				}
				return null;
			}
			return i;
		case TType.I64:
			return in.readI64();
		case TType.DOUBLE:
			return in.readDouble();
		case TType.STRING:
			if (c == byte[].class) {
				ByteBuffer b = in.readBinary();
				byte[] data = new byte[b.remaining()];
				b.get(data);
				return data;
			}
			return in.readString();
		case TType.LIST:
			Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
			TList header = in.readListBegin();
			List<Object> list = new ArrayList<Object>(header.size);
			for (int n = 0; n < header.size; n++) {
				list.add(readValue(in, e));
			}
			in.readListEnd();
			return list;
		default:
			try {
				Object o = c.newInstance();
				readStruct(in, o);
				return o;
			} catch (InstantiationException | IllegalAccessException ex) {
				throw new TProtocolException("cannot make " + c.getName() + ": " + ex);
			}
		}
	}

	/** Writes the @Id fields of o as a struct; null fields are left out. */
	public static void writeStruct(TProtocol out, Object o) throws TException {
		out.writeStructBegin(new TStruct(o.getClass().getSimpleName()));
		try {
			for (Field f : fields(o.getClass())) {
				Object v = f.get(o);
				if (v == null) continue;
				out.writeFieldBegin(new TField(f.getName(), typeOf(f.getGenericType()),
						f.getAnnotation(Id.class).value()));
				writeValue(out, f.getGenericType(), v);
				out.writeFieldEnd();
			}
		} catch (IllegalAccessException e) {
			throw new TProtocolException(e.toString());
		}
		out.writeFieldStop();
		out.writeStructEnd();
	}

	/** Reads a struct into o; unknown ids and fields of another type are skipped. */
	public static void readStruct(TProtocol in, Object o) throws TException {
		in.readStructBegin();
		while (true) {
			TField header = in.readFieldBegin();
			if (header.type == TType.STOP) break;
			Field target = null;
			for (Field f : fields(o.getClass())) {
				if (f.getAnnotation(Id.class).value() == header.id
						&& typeOf(f.getGenericType()) == header.type) {
					target = f;
				}
			}
			if (target == null) {
				TProtocolUtil.skip(in, header.type);
			} else {
				try {
					target.set(o, readValue(in, target.getGenericType()));
				} catch (IllegalAccessException e) {
					throw new TProtocolException(e.toString());
				}
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
	}

	/** Name(field:value, ...); binary fields show their length only. */
	public static String toString(Object o) {
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('(');
		try {
			boolean first = true;
			for (Field f : fields(o.getClass())) {
				Object v = f.get(o);
				sb.append(first ? "" : ", ").append(f.getName()).append(':');
				sb.append(v instanceof byte[] ? "binary[" + ((byte[]) v).length + "]" : String.valueOf(v));
				first = false;
			}
		} catch (IllegalAccessException e) {
			sb.append(e);
		}
		return sb.append(')').toString();
	}
}
