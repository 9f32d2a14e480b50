package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Stand-in for the JChineseConvertor library, which is not served: it hands simplified to
 * traditional conversion on to opencc4j.
 */
public class JChineseConvertor {

	private static JChineseConvertor instance;

	public static JChineseConvertor getInstance() throws IOException {
		if (instance == null) {
			instance = new JChineseConvertor();
		}
		return instance;
	}

	public String s2t(String s) {
		return ZhConverterUtil.toTraditional(s);
	}

}
