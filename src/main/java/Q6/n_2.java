package Q6;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Handles a method call on a channel; the outcome goes to result. */
public interface n_2 {
    void N(MethodCall call, MethodChannel.Result result);
}
