package com.tcs.efiling.form.config;

/**
 * Request for the acknowledgement of a filed form; WebServiceUtilSingle keeps one and sends none.
 */
public class DownloadFORMV {
}
