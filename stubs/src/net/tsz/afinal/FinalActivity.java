// Stand-in for the afinal library (net.tsz.afinal), which no package registry serves:
// only the members this project calls, written from its callers.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/** An Activity that, after setContentView, sets every field marked with @ViewInject. */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// This stub wires only the click handler; the real afinal ViewInject also carries
				// long-click, item-click and select handler names.
				if (view != null && inject.click().length() > 0) {
					setClick(view, inject.click());
				}
			}
		}
	}

	private void setClick(View view, String methodName) {
		final Method method;
		try {
			method = getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("no public method " + methodName + "(View)", e);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(FinalActivity.this, v);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
