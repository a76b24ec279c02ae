/*
 * Stand-in for the host program: a console that does the host's part for a plugin and no more. It
 * loads the plugins through ServiceLoader, reads one script call a line from standard input, such
 * as nxtgoto(5, -3, true), calls the plugin method of that script name with that many arguments
 * and prints what it returns. A line "stop" presses the host's Stop button; so does the end of
 * input, after which the console exits.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.cinderella.api.cs.CindyScript;
import de.cinderella.api.cs.CindyScriptPlugin;

public class ScriptConsole {
	
	private static final Pattern CALL = Pattern.compile("(\\w+)\\s*\\((.*)\\)");
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|[^,\\s\"]+");
	
	public static void main(String[] args) throws Exception {
		List<CindyScriptPlugin> plugins = new ArrayList<CindyScriptPlugin>();
		for (CindyScriptPlugin plugin : ServiceLoader.load(CindyScriptPlugin.class)) {
			plugins.add(plugin);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equals("stop")) {
				stop(plugins);
			} else if (!line.isEmpty()) {
				call(plugins, line);
			}
		}
		stop(plugins);
		System.exit(0);
	}
	
	private static void stop(List<CindyScriptPlugin> plugins) {
		for (CindyScriptPlugin plugin : plugins) {
			plugin.stopPressed();
		}
	}
	
	private static void call(List<CindyScriptPlugin> plugins, String line) throws IllegalAccessException {
		Matcher call = CALL.matcher(line);
		if (!call.matches()) {
			System.out.println("not a script call: " + line);
			return;
		}
		List<String> arguments = new ArrayList<String>();
		Matcher argument = ARGUMENT.matcher(call.group(2));
		while (argument.find()) {
			arguments.add(argument.group(1) != null ? argument.group(1) : argument.group());
		}
		for (CindyScriptPlugin plugin : plugins) {
			for (Method method : plugin.getClass().getMethods()) {
				CindyScript script = method.getAnnotation(CindyScript.class);
				if (script == null || !script.value().equals(call.group(1)) || method.getParameterCount() != arguments.size()) {
					continue;
				}
				try {
					Object result = method.invoke(plugin, convert(method.getParameterTypes(), arguments));
					if (method.getReturnType() != void.class) {
						System.out.println(result);
					}
				} catch (InvocationTargetException e) {
					System.out.println(call.group(1) + " failed: " + e.getCause());
				} catch (IllegalArgumentException e) {
					System.out.println(call.group(1) + " cannot take these arguments: " + e.getMessage());
				}
				return;
			}
		}
		System.out.println("unknown function " + call.group(1) + " with " + arguments.size() + " argument(s)");
	}
	
	private static Object[] convert(Class<?>[] types, List<String> arguments) {
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String argument = arguments.get(i);
			if (types[i] == int.class) {
				values[i] = (int) Double.parseDouble(argument);
			} else if (types[i] == double.class) {
				values[i] = Double.parseDouble(argument);
			} else if (types[i] == boolean.class) {
				if (!argument.equals("true") && !argument.equals("false")) {
					throw new IllegalArgumentException(argument + " is not true or false");
				}
				values[i] = Boolean.valueOf(argument);
			} else {
				values[i] = argument;
			}
		}
		return values;
	}
	
}
