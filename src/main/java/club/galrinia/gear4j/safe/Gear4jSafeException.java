/*
 * Unchecked exception carrying the message used to refuse a request.
 */
package club.galrinia.gear4j.safe;

/**
 * 安全校验异常
 */
public class Gear4jSafeException extends RuntimeException {

    public Gear4jSafeException(String message) {
        super(message);
    }
}
