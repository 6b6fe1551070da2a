/*
 * Runs shell commands in a child sh or su process and returns the exit code and, on request, the
 * text output. execCommands writes each command to the shell's standard input followed by exit. It
 * then either just waits for the process or reads standard output and standard error to the end
 * before waiting. Streams are closed and the process destroyed in every case.
 */
package com.garsadex.pocket.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
    /**
     * 检查本机是否已经获取了root权限
     */
    public static boolean isRootAvailable() {
        // True only when su starts and "echo root" exits with 0. If su cannot be started, exec
        // throws, the exit code stays -1, and this returns false.
        return ShellUtils.execCommand("echo root", true, false).exitCode == 0;
    }

    public static class CommandResult {
        /** 命令的退出码，0 表示成功 */
        public int exitCode;

        /** 标准输出的内容，仅在needOutput为true时收集 */
        public String successMsg;
        /** 错误输出的内容 */
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        // Collects output by default.
        return execCommands(new String[] { command }, isRoot, true);
    }

    public static CommandResult execCommand(String command, boolean isRoot, boolean needOutput) {
        return execCommands(new String[] { command }, isRoot, needOutput);
    }

    public static CommandResult execCommands(String[] commands, boolean isRoot,
            boolean needOutput) {
        CommandResult result = null;
        // A null or empty command array yields exit code -1 and no output, without starting a
        // process.
        if (commands == null || commands.length == 0) {
            result = new CommandResult(-1, null, null);
            return result;
        }

        int resultCode = -1;
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;

        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, and command bytes use the platform default charset.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // The final exit makes the shell end after the commands, so waitFor and the readers
            // below can return.
            os.writeBytes("exit\n");
            os.flush();

            // Without output the streams are never read, and both messages are null.
            if (!needOutput) {
                resultCode = process.waitFor();
                return new CommandResult(resultCode, null, null);
            }

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
            String s;
            // Lines are appended without their line breaks, so output "a\nb" is stored as "ab".
            // Standard output is drained fully before standard error.
            while ((s = successReader.readLine()) != null) {
                successMsg.append(s);
            }
            while ((s = errorReader.readLine()) != null) {
                errorMsg.append(s);
            }
            resultCode = process.waitFor();
            result = new CommandResult(resultCode, successMsg == null ? null : successMsg
                    .toString(), errorMsg == null ? null : errorMsg.toString());
        } catch (Exception e) {
            // 出错时返回已得到的退出码和已读取的输出
            result = new CommandResult(resultCode, successMsg == null ? null : successMsg
                    .toString(), errorMsg == null ? null : errorMsg.toString());
        } finally {
            // Errors while closing are only printed; destroy still runs afterwards.
            try {
                if (os != null) {
                    os.close();
                }
                if (successReader != null) {
                    successReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
