CREATE TABLE IF NOT EXISTS rs_common_tenant (
    id VARCHAR(38) PRIMARY KEY,
    name VARCHAR(255),
    loginName VARCHAR(255),
    tenantType INT
);
