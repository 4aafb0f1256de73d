// Stand-in for Flutter's MethodChannel.MethodCallHandler: handles a method call on a channel; the
// outcome goes to result.
package Q6;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface n_2 {
    void N(MethodCall call, MethodChannel.Result result);
}
