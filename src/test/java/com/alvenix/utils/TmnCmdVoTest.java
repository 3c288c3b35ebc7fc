package com.alvenix.utils;

import static org.junit.Assert.assertEquals;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmnCmdVoTest {

    @Test
    public void upgradeParametersAreTextWithPortsAndTimeoutAsUi16() throws Exception {
        // the parameter list as CommandActivity_VTKG22A builds it, with its trailing ';'
        String hex = TmnCmdVo.encodeParam("ftp://h/f.bin;eye;eye;eye;srv;8080;0;78510;10;200;10;");
        assertEquals(new String(Hex.encodeHex("ftp://h/f.bin;eye;eye;eye;srv;".getBytes()))
                + "1f90" + "3b" + "0000" + "3b"
                + new String(Hex.encodeHex("78510;10;200;".getBytes())) + "000a", hex);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void tooFewFieldsAreRefused() {
        TmnCmdVo.encodeParam("ftp://h/f.bin;eye;eye");
    }
}
