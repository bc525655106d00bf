/*
 * Reads a screen's @AnalyticPage annotation: whether its page events are logged and under which
 * page name (the class's simple name unless the annotation gives one). A class without the
 * annotation, or with isLogged = false, logs nothing.
 */
package com.beldelia.android.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class TTAnnotation {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface AnalyticPage {
		String pageName() default "";
		boolean isLogged() default true;
	}

	private final boolean logged;
	private final String pageName;

	public TTAnnotation(Class<?> cls) {
		AnalyticPage page = cls.getAnnotation(AnalyticPage.class);
		logged = page != null && page.isLogged();
		pageName = page == null || page.pageName().length() == 0 ? cls.getSimpleName() : page.pageName();
	}

	public boolean isOnCreateLogged() {
		return logged;
	}

	public boolean isOnStartLogged() {
		return logged;
	}

	public boolean isOnStopLogged() {
		return logged;
	}

	public boolean isOnDestroyLogged() {
		return logged;
	}

	public String getPageName() {
		return pageName;
	}
}
