/*
 * Drives a DebuggerConsole over a temporary JSON file of locals to check the client end to end:
 * listing, expanding, loading a truncated value in full, setting values, going to a declaration
 * and stepping.
 */
package dev.ide.dap.client

import ide.DebuggerConsole
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DebuggerConsoleTest {
    private val file = File.createTempFile("locals", ".json").apply {
        // The name's value has 27 characters, more than 20, so the adapter shows its first 20 plus
        // an ellipsis and marks it lazy; the expected listing tags it [full].
        writeText("""{"name": "Ada Lovelace, mathematician", "count": 3, "user": {"age": 36}}""")
        deleteOnExit()
    }
    private val console = DebuggerConsole(file)

    @Test fun listsExpandsAndLoadsFullValue() {
        assertEquals("name: string = \"Ada Lovelace, mathem…\" [full]\ncount: number = 3\nuser: object = {\"age\":36} [+]", console.run("vars"))
        assertEquals("age: number = 36", console.run("expand user"))
        assertEquals("Ada Lovelace, mathematician", console.run("full name"))
    }

    @Test fun setsByExpressionAndByVariable() {
        assertEquals("ok", console.run("set count 4"))
        assertEquals("ok", console.run("set user.age 37"))
        assertTrue(console.run("set count {").startsWith("error: "))
        assertEquals("count: number = 4\nuser: object = {\"age\":37} [+]", console.run("vars").substringAfter("\n"))
    }

    @Test fun goesToDeclaration() {
        assertEquals("XSourcePosition(file=VirtualFile(path=${file.path}), line=0)", console.run("goto count"))
        assertEquals("null", console.run("goto user.age"))
    }

    @Test fun stepsOverIntoAndOut() {
        // The adapter's line is the number of stops so far, with launch as the first, so the three
        // steps report 2, 3 and 4.
        assertEquals("stopped in next at line 2", console.run("next"))
        assertEquals("stopped in stepIn at line 3", console.run("step"))
        assertEquals("stopped in stepOut at line 4", console.run("out"))
    }
}
