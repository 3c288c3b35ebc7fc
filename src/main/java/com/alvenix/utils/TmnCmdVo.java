/*
 * Turns one semicolon-delimited string of eleven upgrade settings into a hex-encoded binary
 * message. encodeParam splits and parses the text, then passes the typed values to
 * encodeUpgradeParam. encodeUpgradeParam writes the text fields as raw bytes and the two ports and
 * the timeout as two-byte integers, puts a ';' byte between fields, and hex-encodes the result.
 */
package com.alvenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.codec.binary.Hex;

public class TmnCmdVo {

    /**
     * 将参数封装成TmnCmdVo指定格式
     *
     * @param param 参数："url;cpname;cpUserName;cpPassword;host;tcpPort;updPort;manufactoryId;hardwareVersion;firmwareVersion;connectionTimeout"
     * @return 格式化编码好的参数
     */
    public static String encodeParam(String param) {
        // Fields are read by position. Fewer than eleven pieces throws
        // ArrayIndexOutOfBoundsException here, outside any try. split drops trailing empty pieces,
        // so an empty last field also counts as missing.
        String[] cmdParams = param.trim().split(";");
        String ftpUrl = cmdParams[0];
        String cpName = cmdParams[1];
        String cpUserName = cmdParams[2];
        String cpPassword = cmdParams[3];
        String host = cmdParams[4];
        // The three numeric fields must be decimal integers, or Integer.parseInt throws
        // NumberFormatException to the caller.
        int tcpPort = Integer.parseInt(cmdParams[5]);
        int udpPort = Integer.parseInt(cmdParams[6]);
        String manuFactoryId = cmdParams[7];
        String hardwareVersion = cmdParams[8];
        String firmwareVersion = cmdParams[9];
        int connectionTimeout = Integer.parseInt(cmdParams[10]);
        return encodeUpgradeParam(ftpUrl, cpName, cpUserName, cpPassword, host, tcpPort, udpPort, manuFactoryId, hardwareVersion, firmwareVersion, connectionTimeout);
    }

    /**
     * 封装升级参数成TmnCmdVo协议格式，各字段以';'分隔，端口和超时以ui16写入，最后整体转为十六进制字符串
     *
     * @param url               资源url
     * @param cpName            cpName
     * @param cpUserName        cp用户名
     * @param cpPassword        cp密码
     * @param host              ip
     * @param tcpPort           ipPort
     * @param udpPort           udpPort
     * @param manufactoryId     厂家id
     * @param hardwareVersion   硬件版本号
     * @param firmwareVersion   软件版本号
     * @param connectionTimeout connectionTimeout
     * @return 格式化后的TmnCmdVo的UpdateDeviceCmdMsg值
     */
    private static String encodeUpgradeParam(String url, String cpName,
                                             String cpUserName, String cpPassword, String host, int tcpPort,
                                             int udpPort, String manufactoryId,
                                             String hardwareVersion, String firmwareVersion,
                                             int connectionTimeout) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                DataOutputStream out = new DataOutputStream(byteOut);
                try {
                    // getBytes uses the platform default charset, so non-ASCII text is encoded
                    // however that charset encodes it.
                    out.write(url.getBytes());
                    out.write(';');
                    out.write(cpName.getBytes());
                    out.write(';');
                    out.write(cpUserName.getBytes());
                    out.write(';');
                    out.write(cpPassword.getBytes());
                    out.write(';');
                    out.write(host.getBytes());
                    out.write(';');
                    // writeShort keeps only the low 16 bits and writes the high byte first. 8080
                    // (0x1F90) becomes bytes 1F 90, hex "1f90", while 70000 (0x11170) becomes 11
                    // 70.
                    out.writeShort(tcpPort);
                    out.write(';');
                    out.writeShort(udpPort);
                    out.write(';');
                    out.write(manufactoryId.getBytes());
                    out.write(';');
                    out.write(hardwareVersion.getBytes());
                    out.write(';');
                    out.write(firmwareVersion.getBytes());
                    out.write(';');
                    out.writeShort(connectionTimeout);
                    byte[] bytes = byteOut.toByteArray();
                    // encodeHex gives two lowercase hex characters per byte, so the string is
                    // twice as long as the byte count.
                    return new String(Hex.encodeHex(bytes));
                } finally {
                    out.close();
                }
            } finally {
                byteOut.close();
            }
        } catch (Exception e) {
            // Any I/O failure returns null instead of throwing.
            return null;
        }
    }

}
