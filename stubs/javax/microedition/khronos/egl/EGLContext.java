package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

/** Stand-in for the device's EGL: every call fails (false or null), so GLSurfaceView's own GL thread ends. */
public abstract class EGLContext {
	public static EGL getEGL() {
		return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);
	}

	public abstract javax.microedition.khronos.opengles.GL getGL();
}
