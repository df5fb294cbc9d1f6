package club.galrinia.gear4j.core.utils;

import cn.hutool.core.io.IoUtil;

import java.io.InputStream;
import java.nio.charset.Charset;

public class IoUtils {

    public static String read(InputStream in, Charset charset) {
        return IoUtil.read(in, charset);
    }
}
