/*
 * Serializable value pairing a code location with a version string and an exact flag; equals
 * compares all three fields null-safely, while hashCode uses only the code location.
 */
package app.core;

import java.io.Serializable;

public class ModuleVersion  implements Serializable {
   
   private static final long serialVersionUID = -804643281218337001L;

   final String codeLocation;
   final String version;
   private final boolean exact;
   
   /**
    * The two-argument form defaults exact to true.
    */
   public ModuleVersion(String codeLocation, String version) {
      this.codeLocation = codeLocation;
      this.version = version;
      this.exact = true;
   }
   
   public ModuleVersion(String codeLocation, String version, boolean exact) {
      this.codeLocation = codeLocation;
      this.version = version;
      this.exact = exact;
   }
   
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      // Requires the exact same class, so an instance of a subclass never equals a ModuleVersion.
      if (getClass() != obj.getClass()) {
         return false;
      }
      ModuleVersion other = (ModuleVersion) obj;
      if (codeLocation == null) {
         if (other.codeLocation != null) {
            return false;
         }
      } else if (!codeLocation.equals(other.codeLocation)) {
         return false;
      }
      if (exact != other.exact) {
         return false;
      }   
      if (version == null) {
         if (other.version != null) {
            return false;
         }
      } else if (!version.equals(other.version)) {
         return false;
      }
      return true;
   }
   public String getCodeLocation() {
      return codeLocation;
   }
   public String getVersion() {
      return version;
   }
   /**
    * Hashing only codeLocation stays consistent with equals, since equal objects always share it;
    * values that differ only in version or exact land in the same bucket.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((codeLocation == null) ? 0 : codeLocation.hashCode());
      return result;
   }
   
   public boolean isExact() {
      return exact;
   }
}
