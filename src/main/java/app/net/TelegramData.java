package app.net;

/** A telegram's reply as TelegramCallback receives it. */
public class TelegramData extends TelegramResponse {
}
