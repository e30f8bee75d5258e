package util;

import app.util.ConfigLoader;

/** ConfigLoader under the name many screens call it by. */
public class LanguageManager extends ConfigLoader {
}
