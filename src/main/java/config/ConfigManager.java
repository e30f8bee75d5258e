package config;

import request.RequestBuilder;

/** RequestBuilder under the name many screens call it by. */
public class ConfigManager extends RequestBuilder {
}
