package jni;

/** Stand-in for the server record of the maker's native network library (see DratetoJni). */
public class ServerInfo {
}
