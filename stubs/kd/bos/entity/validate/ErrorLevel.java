// Stand-in for the host platform: the level of a message, see README.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error
}
