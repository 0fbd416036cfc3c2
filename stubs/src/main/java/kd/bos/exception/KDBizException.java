// Stand-in for the kd.bos host platform: a business rule that stops an operation.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
