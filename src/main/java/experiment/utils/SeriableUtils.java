/*
 * Writes objects to a file path and reads them back from app assets with Kryo, each call creating
 * its own Kryo instance. Read failures print the stack trace and return null. The second reader
 * also posts a Message with what set to 1638 and the exception text to the given handler. Write
 * failures are printed to standard output.
 */
package experiment.utils;

import android.os.Handler;
import android.os.Message;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import privovan.icboard.utils.BaseApplication;

import java.io.FileOutputStream;

public class SeriableUtils {

    public static void serial(String path, Object o) {
        // Resources close in reverse order, so Output is flushed and closed before the file
        // stream.
        try (FileOutputStream stream = new FileOutputStream(path);
             Output output = new Output(stream)) {
            Kryo kryo = new Kryo();
            // writeObject stores no class name, so a reader must pass the same type to readObject.
            kryo.writeObject(output, o);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Assets资源文件反序列化
     *
     * @param path Assets中文件的路径
     * @param type 反序列对象的类型
     * @return 返回data
     */
    public static Object unserializeGroup(String path, Class<?> type) {
        Kryo kryo = new Kryo();
        Input input = null;
        try {
            input = new Input(BaseApplication.getContext().getAssets().open(path));
            return kryo.readObject(input, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the input whether the read returned or failed; the read
            // result is already computed by then.
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Assets资源文件反序列化, 失败时通过handler发送错误消息
     *
     * @param path Assets中文件的路径
     * @param type 反序列对象的类型
     * @return 返回data
     */
    public static Object unserializeGroup2(String path, Class<?> type, Handler handler) {
        Kryo kryo = new Kryo();
        Input input = null;
        try {
            input = new Input(BaseApplication.getContext().getAssets().open(path));
            return kryo.readObject(input, type);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 1638;
            msg.obj = e.getMessage();
            // The handler is touched only on failure, so a caller must pass one that can receive
            // this message.
            handler.sendMessage(msg);

            return null;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

}
