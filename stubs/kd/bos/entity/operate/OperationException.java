// Stand-in for the host platform: an error of an operation, see README.
package kd.bos.entity.operate;

public class OperationException extends RuntimeException {
}
