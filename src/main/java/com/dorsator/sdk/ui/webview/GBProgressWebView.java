/*
 * Extends a WebView with a prompt-based bridge to static Java methods, back and forward button
 * state, and resizing above the soft keyboard. The bridge object is injected again when loading
 * passes 25 percent and when a page finishes, because a new page starts without it. Each call from
 * the page reaches onJsPrompt, where callJava looks for a bridge method whose name, argument count
 * and argument types match. It invokes that method and returns a JSON answer as the prompt's
 * value. setChomeClient takes effect at the next injection, and the layout listener stays
 * registered until removeGlobalLayoutListener is called.
 */
package com.dorsator.sdk.ui.webview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dorsator.sdk.ui.webview.jsjava.JsCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * WebView of the SDK's pages. setChomeClient(name, class) lets the page's JavaScript call the public
 * static methods of that class (first parameter the WebView) as name.method(...): the injected object
 * sends each call through prompt() as {"method":"m","types":["string","number",...],"args":[...]}
 * (a function argument has type "function" and as argument its id in window._gbcb, see JsCallback);
 * the prompt answers {"code":200,"result":...} or {"code":500,"result":"error message"}.
 */
public class GBProgressWebView extends WebView {
	/**
	 * Sentinel that convert returns when an argument cannot be converted; it is kept distinct from
	 * null, which is a valid value for reference parameters.
	 */
	private static final Object MISMATCH = new Object();
	private String mName;
	private Class mClass;
	private ImageButton mBtnBack;
	private ImageButton mBtnForward;
	/**
	 * Layout height from before the keyboard appeared; Integer.MIN_VALUE means nothing is saved.
	 */
	private int mNormalHeight = Integer.MIN_VALUE;

	// Keeps the page above the soft keyboard (full screen windows don't resize for it)
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp == null) {
				return;
			}
			Rect r = new Rect();
			getWindowVisibleDisplayFrame(r);
			int[] location = new int[2];
			getLocationOnScreen(location);
			int rootHeight = getRootView().getHeight();
			// The keyboard counts as shown when more than a quarter of the root height lies below
			// the visible frame; for example, with a root of 2000 and a visible bottom of 1200,
			// 800 > 500.
			boolean keyboard = rootHeight - r.bottom > rootHeight / 4;
			// Saved only on the first layout with the keyboard shown, so later layouts while it
			// stays open keep the original height.
			if (keyboard && mNormalHeight == Integer.MIN_VALUE) {
				mNormalHeight = lp.height;
			}
			// With the keyboard shown, the view reaches from its top on screen to the visible
			// bottom (a top of 100 and a bottom of 1200 give 1100); otherwise the saved height is
			// restored.
			int height = keyboard ? r.bottom - location[1] : mNormalHeight;
			// Reset only after the height has been read, so the next time the keyboard opens the
			// height is saved afresh.
			if (!keyboard) {
				mNormalHeight = Integer.MIN_VALUE;
			}
			// MIN_VALUE here means the keyboard was never seen, so nothing is changed; layout is
			// requested only on a real change, which keeps this listener from looping.
			if (height != Integer.MIN_VALUE && lp.height != height) {
				lp.height = height;
				requestLayout();
			}
		}
	};

	public GBProgressWebView(Context context) {
		this(context, null);
	}

	public GBProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Injecting again at the finish covers pages that skipped the progress callback;
				// the buttons are refreshed after each navigation.
				injectJs();
				updateBtn();
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Early injection lets page scripts find the object before the load ends; each
				// injection replaces the object but keeps window._gbcb.
				if (newProgress > 25) {
					injectJs();
				}
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// A prompt that is not a bridge call gets the normal prompt handling.
				String answer = callJava(message);
				if (answer == null) {
					return super.onJsPrompt(view, url, message, defaultValue, result);
				}
				result.confirm(answer);
				return true;
			}
		});
		// Registered for the view's whole life, until removeGlobalLayoutListener is called.
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	/**
	 * Only stores the global name and class; nothing is injected until the next progress or
	 * page-finish event.
	 */
	public void setChomeClient(String name, Class clazz) {
		mName = name;
		mClass = clazz;
	}

	/**
	 * The buttons are set from the history at once and again after every finished page.
	 */
	public void setWebViewBtn(View bar, ImageButton back, ImageButton forward) {
		mBtnBack = back;
		mBtnForward = forward;
		updateBtn();
	}

	public void removeGlobalLayoutListener() {
		getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
	}

	private void updateBtn() {
		if (mBtnBack != null) {
			mBtnBack.setEnabled(canGoBack());
		}
		if (mBtnForward != null) {
			mBtnForward.setEnabled(canGoForward());
		}
	}

	/**
	 * Computed again on each call from the class's public methods, inherited ones included; a
	 * method qualifies when it is static and its first parameter accepts a WebView, so WebView,
	 * View or Object all do.
	 */
	private List<Method> bridgeMethods() {
		List<Method> methods = new ArrayList<Method>();
		if (mClass != null) {
			for (Method m : mClass.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (Modifier.isStatic(m.getModifiers()) && types.length > 0 && types[0].isAssignableFrom(WebView.class)) {
					methods.add(m);
				}
			}
		}
		return methods;
	}

	private void injectJs() {
		if (mName == null) {
			return;
		}
		// A LinkedHashSet gives overloads a single JavaScript function; callJava picks among them
		// when the call arrives.
		Set<String> names = new LinkedHashSet<String>();
		for (Method m : bridgeMethods()) {
			names.add(m.getName());
		}
		// The name is quoted into a JavaScript string literal. Each function argument is stored
		// under ++n in window._gbcb and sent as that number, and undefined becomes null. A non-200
		// answer is logged and the call returns undefined.
		evaluateJavascript("(function(){var c=window._gbcb=window._gbcb||{n:0},o=window[" + JSONObject.quote(mName) + "]={};"
				+ new JSONArray(names) + ".forEach(function(m){o[m]=function(){var t=[],a=[];"
				+ "for(var i=0;i<arguments.length;i++){var v=arguments[i],y=v===null?'null':typeof v;"
				+ "if(y=='function'){c[++c.n]=v;v=c.n;}t.push(y);a.push(v===undefined?null:v);}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:a}),''));"
				+ "if(r.code!=200){console.error(m+': '+r.result);return;}return r.result;};});})()", null);
	}

	// Runs the bridge call in message; null when message is no bridge call
	private String callJava(String message) {
		String method;
		JSONArray types;
		JSONArray args;
		try {
			// Anything that is not JSON, or has no "method", gives null so that the normal prompt
			// runs.
			JSONObject call = new JSONObject(message);
			method = call.getString("method");
			types = call.optJSONArray("types");
			args = call.optJSONArray("args");
		} catch (Exception e) {
			return null;
		}
		// Without "types" every type reads as "", which convert never accepts, so only bridge
		// methods taking just the WebView can then match.
		int count = args == null ? 0 : args.length();
		JSONObject answer = new JSONObject();
		try {
			// The 500 "no method" answer stays unless some method matches.
			answer.put("code", 500);
			answer.put("result", "no method " + method + " taking " + (types == null ? "[]" : types));
			for (Method m : bridgeMethods()) {
				Class<?>[] paramTypes = m.getParameterTypes();
				// The parameter count must be the argument count plus one, for the leading
				// WebView.
				if (!m.getName().equals(method) || paramTypes.length != count + 1) {
					continue;
				}
				Object[] params = new Object[count + 1];
				params[0] = this;
				boolean match = true;
				// Stops at the first argument that does not convert and moves on to the next
				// candidate.
				for (int i = 0; i < count && match; i++) {
					params[i + 1] = convert(paramTypes[i + 1], types == null ? "" : types.optString(i), args, i);
					match = params[i + 1] != MISMATCH;
				}
				if (!match) {
					continue;
				}
				try {
					// The receiver is null because only static methods qualify; this view is
					// passed as the first argument.
					Object result = m.invoke(null, params);
					answer.put("code", 200);
					// A null return becomes JSON null, and other values are wrapped into
					// JSON-compatible values.
					answer.put("result", result == null ? JSONObject.NULL : JSONObject.wrap(result));
				} catch (InvocationTargetException e) {
					answer.put("result", String.valueOf(e.getCause()));
				} catch (Exception e) {
					answer.put("result", e.toString());
				}
				// Stops after the first method that matched, whether it succeeded or threw.
				break;
			}
		} catch (JSONException e) {
			// only puts of plain values: doesn't happen
		}
		return answer.toString();
	}

	/**
	 * Conversion is strict: a string never fills a number parameter, and JavaScript null or
	 * undefined fits only a reference type. Numbers are narrowed by optInt or optLong, so 2.7
	 * becomes 2 for an int parameter.
	 */
	private Object convert(Class<?> type, String jsType, JSONArray args, int i) {
		if (jsType.equals("null") || jsType.equals("undefined")) {
			return type.isPrimitive() ? MISMATCH : null;
		} else if (jsType.equals("string") && type == String.class) {
			return args.optString(i);
		} else if (jsType.equals("number")) {
			if (type == int.class || type == Integer.class) {
				return args.optInt(i);
			} else if (type == long.class || type == Long.class) {
				return args.optLong(i);
			} else if (type == double.class || type == Double.class) {
				return args.optDouble(i);
			} else if (type == float.class || type == Float.class) {
				return (float) args.optDouble(i);
			}
		} else if (jsType.equals("boolean") && (type == boolean.class || type == Boolean.class)) {
			return args.optBoolean(i);
		} else if (jsType.equals("object") && type == JSONObject.class) {
			// JavaScript arrays also have type "object", but they are not JSON objects and so do
			// not match.
			return args.optJSONObject(i) == null ? MISMATCH : args.optJSONObject(i);
		} else if (jsType.equals("function") && type == JsCallback.class) {
			// The number sent in place of the function becomes the callback's id.
			return new JsCallback(this, args.optInt(i));
		}
		return MISMATCH;
	}
}
