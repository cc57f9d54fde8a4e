/*
 * Builds a File for one name directly inside a parent directory, rejecting blank names, path
 * separators, NUL, "." and "..", then comparing canonical paths so symlinked entries cannot
 * resolve outside the parent.
 */
package de.valradex.wunddoku.media

import java.io.File

object SafePaths {

    fun resolveChild(parent: File, name: String): File {
        require(name.isNotBlank()) { "Name darf nicht leer sein." }
        require(!name.contains('/')) { "Name darf kein Pfadtrennzeichen enthalten." }
        require(!name.contains('\\')) { "Name darf kein Pfadtrennzeichen enthalten." }
        require(!name.contains('\u0000')) { "Name darf kein Pfadtrennzeichen enthalten." }
        require(name != "." && name != "..") { "Ungültiger Name." }

        val candidate = File(parent, name)
        val canonicalParent = parent.canonicalFile.path
        val canonicalCandidate = candidate.canonicalFile.path
        // The appended separator stops a sibling like "/data/img2" from passing for parent
        // "/data/img", and a name whose canonical path equals the parent fails here; the returned
        // File is the non-canonical candidate.
        require(canonicalCandidate.startsWith(canonicalParent + File.separator)) {
            "Pfad liegt außerhalb des erlaubten Ordners."
        }
        return candidate
    }
}
