package com.alvenix.dto;

/**
 * Result of sendTerminalCmd; only errCode is read.
 */
public class ReqEntryList {
}
