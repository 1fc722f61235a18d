package tw.com.obterel.ikvm.jni;

import tw.com.obterel.bean.ConnInfo;
import tw.com.obterel.bean.UserInfo;

/**
 * The native connection to the remote console: checks that the host answers and that the
 * account is accepted.
 */
public class RMConnection {

	/** Hands the bean classes to the native side, which reads their getters. */
	public static native void init(Class<?> connInfoClass, Class<?> userInfoClass);

	/** True when the host answers at the connection's address and port. */
	public static native boolean keepActive(ConnInfo connInfo);

	/** True when the host accepts the account. */
	public static native boolean checkValidUser(UserInfo userInfo);
}
